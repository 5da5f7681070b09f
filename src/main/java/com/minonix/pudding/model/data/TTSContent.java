/*
 * Row of the local speech history: id is a boxed Long and can be null, unlike the primitive time.
 */
package com.minonix.pudding.model.data;

/**
 * @Description: 发送过的说话内容，存于本地数据库 tts_db（见 dao.TTSContentDao）
 */
public class TTSContent {

    private Long id;
    private String content;
    private long time;

    public TTSContent() {
    }

    /**
     * Sets all three fields at once; the no-argument constructor leaves id and content null and
     * time 0.
     */
    public TTSContent(Long id, String content, long time) {
        this.id = id;
        this.content = content;
        this.time = time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
