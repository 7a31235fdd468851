/*
 * Defines DialogType, naming three kinds of dialog: ERROR, WARNING and GREEN.
 */
package com.elvalio.itelmobiledialer.dialogues;

public final class DialogProvider {
    public enum DialogType {
        ERROR,
        WARNING,
        GREEN
    }
}
