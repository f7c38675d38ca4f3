/*
 * Read-only help topic; the meaning of content depends on type, so callers must read type first.
 */
package com.selretix.clothjxc.help;

/**
 * A help topic: type 1 opens content as a web page, type 2 plays content as a video.
 */
public class HelpEntity {
    private int type;
    private String description;
    private String content;

    public int getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }
}
