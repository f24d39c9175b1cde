/*
 * Photo kinds the capture screen accepts; each one chooses its overlay guides and carries a
 * description.
 */
package net.alrozo.takephotoSdk;

public enum PhotoType {

    CARD_FRONT("身份证正面"),
    CARD_BACK("身份证反面"),
    HAND_CARD("手持身份证照片");

    private String description;

    PhotoType(String description) {
        this.description = description;
    }
}
