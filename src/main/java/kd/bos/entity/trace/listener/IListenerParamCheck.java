/*
 * Lets a listener say whether its scheme parameter text is usable.
 */
package kd.bos.entity.trace.listener;

/**
 * 监听器参数校验
 */
public interface IListenerParamCheck {

    boolean checkListenerParamValid(String paramStr);
}
