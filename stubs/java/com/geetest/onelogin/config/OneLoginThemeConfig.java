// Stand-in for GeeTest OneLogin's OneLoginThemeConfig (the SDK is served by no registry): the look
// of the auth page. Only the values a test may read back are kept.
package com.geetest.onelogin.config;

public class OneLoginThemeConfig {
    public int dialogWidth;
    public int dialogHeight;
    public String switchText;
    public String loginButtonText;
    public String agreementUrl;
    public String privacyUrl;

    public static class Builder {
        private final OneLoginThemeConfig config = new OneLoginThemeConfig();

        /**
         * Only width and height are kept; the dialog flag, position and other flags are ignored,
         * whereas OneLogin applies them to the auth page.
         */
        public Builder setDialogTheme(boolean dialog, int width, int height, int x, int y, boolean bottom, boolean webDialog) {
            config.dialogWidth = width;
            config.dialogHeight = height;
            return this;
        }

        /**
         * Setters like this one drop their arguments, so those styles never reach the page.
         */
        public Builder setAuthBGImgPath(String path) {
            return this;
        }

        public Builder setAuthNavReturnImgView(String image, int width, int height, boolean hidden, int x) {
            return this;
        }

        public Builder setLogoImgView(String image, int width, int height, boolean hidden, int y, int bottomY, int x) {
            return this;
        }

        public Builder setSloganView(int color, int size, int y, int bottomY, int x) {
            return this;
        }

        public Builder setNumberView(int color, int size, int y, int bottomY, int x) {
            return this;
        }

        public Builder setSwitchView(String text, int color, int size, boolean hidden, int y, int bottomY, int x) {
            config.switchText = text;
            return this;
        }

        public Builder setLogBtnLayout(String image, String unableImage, int width, int height, int y, int bottomY, int x) {
            return this;
        }

        public Builder setLogBtnTextView(String text, int color, int size) {
            config.loginButtonText = text;
            return this;
        }

        public Builder setLogBtnLoadingView(String image, int width, int height, int right) {
            return this;
        }

        public Builder setPrivacyLayout(int width, int y, int bottomY, int x, boolean center) {
            return this;
        }

        public Builder setPrivacyClauseView(int baseColor, int clauseColor, int size) {
            return this;
        }

        /**
         * Only the second and third URLs are kept; the clause names and first URL are ignored.
         */
        public Builder setPrivacyClauseText(String name1, String url1, String name2, String url2, String name3, String url3) {
            config.agreementUrl = url2;
            config.privacyUrl = url3;
            return this;
        }

        public Builder setPrivacyCheckBox(String unchecked, String checked, boolean isChecked, int width, int height, int y, int x) {
            return this;
        }

        public OneLoginThemeConfig build() {
            return config;
        }
    }
}
