/*
 * Callback that receives the user's choice: true to take a photo, false to pick an existing one.
 */
package net.alrozo.takephotoSdk;

public abstract class ChoiceCallback {
    public abstract void onChoice(boolean takePhoto);
}
