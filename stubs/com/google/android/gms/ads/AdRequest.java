/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest (an ad service, not rebuilt): keeps what its
 * builder is given.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRequest {
    /**
     * These public fields exist only in this stub; the SDK's AdRequest keeps its settings
     * internal.
     */
    public final List<String> testDevices = new ArrayList<>();
    public final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
    public Boolean childDirected = null;
    public boolean designedForFamilies = false;

    public static class Builder {
        private final AdRequest mRequest = new AdRequest();

        public Builder addTestDevice(String deviceId) {
            mRequest.testDevices.add(deviceId);
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            mRequest.childDirected = childDirected;
            return this;
        }

        public Builder setIsDesignedForFamilies(boolean designedForFamilies) {
            mRequest.designedForFamilies = designedForFamilies;
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            mRequest.networkExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return mRequest;
        }
    }
}
