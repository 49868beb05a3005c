package com.dorvebex.zxing.android;

/**
 * The source of the intent that triggered the Barcode Scanner.
 */
public enum IntentSource {
  NATIVE_APP_INTENT,
  PRODUCT_SEARCH_LINK,
  ZXING_LINK,
  NONE
}
