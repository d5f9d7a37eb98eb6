// Stand-in for the UserVoice SDK: the forum configuration (site and forum id).
package com.uservoice.uservoicesdk;

public class Config {

    private final String site;
    private int forumId;

    public Config(String site) {
        this.site = site;
    }

    /** Sets the forum id. */
    public void setForumId(int forumId) {
        this.forumId = forumId;
    }

    String getSite() {
        return site;
    }

    int getForumId() {
        return forumId;
    }
}
