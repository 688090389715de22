/*
 * Pairs one trace message with its creation time in milliseconds, which is set when the package is
 * built unless setCreateTime replaces it.
 */
package kd.bos.entity.trace.cache;

/**
 * 跟踪消息包：创建时间（毫秒）与消息文本
 */
public class MessagePackage {

    private long createTime = System.currentTimeMillis();

    private String message;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
