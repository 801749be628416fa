-- A Corona app's main.lua: shows an interstitial and a banner, and logs to analytics.
local admob = require "admob.corona.peachygames"
local analytics = require "firebaseanalytics.corona.peachygames"

local function listener(event)
    print("ad event: name=" .. event.name .. " type=" .. event.type .. " phase=" .. event.phase .. " response=" .. event.response)
    if event.type == "interstitial" and event.phase == "loaded" then
        admob.show_i()
    elseif event.type == "banner" and event.phase == "loaded" then
        print("banner height: " .. admob.get_banner_height())
        print("display density: " .. admob.get_display_density())
        print("device type: " .. admob.get_device_type())
        admob.hide_b()
    end
end

admob.init(listener, { admob_app_id = "ca-app-pub-0000000000000000~0000000000", test_mode = true, debug_log = true })
admob.load_i("ca-app-pub-0000000000000000/1111111111")
admob.show_b("ca-app-pub-0000000000000000/2222222222", "smart_banner", "center", "bottom")

analytics.init()
analytics.log_event("app_open", { source = "example", launches = 1 })
analytics.set_screen_name("main")
