-- The tests' main.lua: requires both plugins as an app does, and keeps every ad event it receives.
admob = require "admob.corona.peachygames"
analytics = require "firebaseanalytics.corona.peachygames"
events = {}
function listener(event)
    events[#events + 1] = event.name .. ":" .. event.type .. ":" .. event.phase .. ":" .. event.response
end
