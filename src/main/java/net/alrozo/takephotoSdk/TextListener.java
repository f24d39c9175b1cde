/*
 * Single-method listener that receives a string value.
 */
package net.alrozo.takephotoSdk;

public interface TextListener {
    void onText(String value);
}
