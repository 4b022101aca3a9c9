package com.gallavel.anime.widget.config.youtube;

/**
 * Holds one link setting, with fields identical to the fanpage settings class: a link, a target
 * string and an enable flag. Setters return this, so calls chain.
 */
public class Youtube {
    private String link;
    private String target;
    private boolean enable;

    /**
     * Leaves both strings null and the flag false until set.
     */
    public Youtube() {
    }

    public Youtube(String link, String target, boolean enable) {
        this.link = link;
        this.target = target;
        this.enable = enable;
    }

    public String getLink() {
        return link;
    }

    public Youtube setLink(String link) {
        this.link = link;
        return this;
    }

    public String getTarget() {
        return target;
    }

    public Youtube setTarget(String target) {
        this.target = target;
        return this;
    }

    public boolean isEnable() {
        return enable;
    }

    public Youtube setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }
}
