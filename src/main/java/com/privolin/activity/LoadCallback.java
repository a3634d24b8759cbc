/*
 * Hooks that a load passes to home.handleResult. onErrorCode returns whether it dealt with the
 * code.
 */
package com.privolin.activity;

public interface LoadCallback {
  void onLoadStart();
  
  boolean onErrorCode(String code);
}
