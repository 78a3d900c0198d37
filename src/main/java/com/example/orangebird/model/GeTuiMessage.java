/*
 * Holds NotifyType, Title and Content, read and written through plain getters and setters.
 */
package com.example.orangebird.model;

public class GeTuiMessage {
    /**
     * Primitive int, so it reads 0 until setNotifyType is called.
     */
    int NotifyType;

    String Title;

    String Content;

    public int getNotifyType() {
        return NotifyType;
    }

    public void setNotifyType(int notifyType) {
        NotifyType = notifyType;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }
}
