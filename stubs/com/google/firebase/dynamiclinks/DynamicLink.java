// Stand-in for Firebase Dynamic Links' DynamicLink: builds a long link and shortens it.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DynamicLink {

    private DynamicLink() {
    }

    /**
     * The query parameters a group of settings adds to the long link.
     */
    static class Parameters {
        final Map<String, String> mParams = new LinkedHashMap<>();
    }

    public static final class Builder {

        private final FirebaseDynamicLinks mDynamicLinks;
        private final Parameters mParameters = new Parameters();
        private String mDomainUriPrefix;
        private Uri mLongLink;

        Builder(FirebaseDynamicLinks dynamicLinks) {
            mDynamicLinks = dynamicLinks;
        }

        public Builder setLongLink(Uri longLink) {
            mLongLink = longLink;
            return this;
        }

        public Builder setLink(Uri link) {
            mParameters.mParams.put("link", link.toString());
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            mDomainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            return add(parameters);
        }

        public Builder setIosParameters(IosParameters parameters) {
            return add(parameters);
        }

        public Builder setGoogleAnalyticsParameters(GoogleAnalyticsParameters parameters) {
            return add(parameters);
        }

        public Builder setItunesConnectAnalyticsParameters(ItunesConnectAnalyticsParameters parameters) {
            return add(parameters);
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters parameters) {
            return add(parameters);
        }

        private Builder add(Parameters parameters) {
            mParameters.mParams.putAll(parameters.mParams);
            return this;
        }

        /**
         * Shortens the long link if one was set, else the one made from the prefix and parameters.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            // Firebase honours the short or unguessable suffix choice and finishes the task after
            // a server call; this stub ignores the suffix and returns a task that is already
            // complete.
            Uri longLink = mLongLink;
            if (longLink == null) {
                Uri.Builder builder = Uri.parse("https://" + mDomainUriPrefix + "/").buildUpon();
                for (Map.Entry<String, String> param : mParameters.mParams.entrySet()) {
                    builder.appendQueryParameter(param.getKey(), param.getValue());
                }
                longLink = builder.build();
            }
            return Tasks.forResult(new ShortDynamicLink(mDynamicLinks.shorten(longLink)));
        }
    }

    public static final class AndroidParameters extends Parameters {

        public static final class Builder {
            private final AndroidParameters mParameters = new AndroidParameters();

            public Builder(String packageName) {
                mParameters.mParams.put("apn", packageName);
            }

            public Builder setMinimumVersion(int minimumVersion) {
                mParameters.mParams.put("amv", String.valueOf(minimumVersion));
                return this;
            }

            public AndroidParameters build() {
                return mParameters;
            }
        }
    }

    public static final class IosParameters extends Parameters {

        public static final class Builder {
            private final IosParameters mParameters = new IosParameters();

            public Builder(String bundleId) {
                mParameters.mParams.put("ibi", bundleId);
            }

            public Builder setAppStoreId(String appStoreId) {
                mParameters.mParams.put("isi", appStoreId);
                return this;
            }

            public Builder setMinimumVersion(String minimumVersion) {
                mParameters.mParams.put("imv", minimumVersion);
                return this;
            }

            public IosParameters build() {
                return mParameters;
            }
        }
    }

    public static final class GoogleAnalyticsParameters extends Parameters {

        public static final class Builder {
            private final GoogleAnalyticsParameters mParameters = new GoogleAnalyticsParameters();

            public Builder setSource(String source) {
                mParameters.mParams.put("utm_source", source);
                return this;
            }

            public Builder setMedium(String medium) {
                mParameters.mParams.put("utm_medium", medium);
                return this;
            }

            public Builder setCampaign(String campaign) {
                mParameters.mParams.put("utm_campaign", campaign);
                return this;
            }

            public GoogleAnalyticsParameters build() {
                return mParameters;
            }
        }
    }

    public static final class ItunesConnectAnalyticsParameters extends Parameters {

        public static final class Builder {
            private final ItunesConnectAnalyticsParameters mParameters = new ItunesConnectAnalyticsParameters();

            public Builder setProviderToken(String providerToken) {
                mParameters.mParams.put("pt", providerToken);
                return this;
            }

            public Builder setCampaignToken(String campaignToken) {
                mParameters.mParams.put("ct", campaignToken);
                return this;
            }

            public ItunesConnectAnalyticsParameters build() {
                return mParameters;
            }
        }
    }

    public static final class SocialMetaTagParameters extends Parameters {

        public static final class Builder {
            private final SocialMetaTagParameters mParameters = new SocialMetaTagParameters();

            public Builder setImageUrl(Uri imageUrl) {
                mParameters.mParams.put("si", imageUrl.toString());
                return this;
            }

            public Builder setTitle(String title) {
                mParameters.mParams.put("st", title);
                return this;
            }

            public Builder setDescription(String description) {
                mParameters.mParams.put("sd", description);
                return this;
            }

            public SocialMetaTagParameters build() {
                return mParameters;
            }
        }
    }
}
