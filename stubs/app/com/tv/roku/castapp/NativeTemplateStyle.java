/* Stand-in for the native-ad template style (not served). */
package com.tv.roku.castapp;

public class NativeTemplateStyle {
    public static class Builder {
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
