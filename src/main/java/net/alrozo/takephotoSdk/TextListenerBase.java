/*
 * Abstract TextListener that adds onEvent; subclasses implement both onText and onEvent.
 */
package net.alrozo.takephotoSdk;

public abstract class TextListenerBase implements TextListener {

    public abstract void onEvent();

}
