/*
 * Logs the current call stack at debug level through LogUtil.d, one line per stack frame, leaving
 * out the frame of the logging method itself.
 */
package com.weldeto.namkwong.util.logtools.tools;

import com.weldeto.namkwong.util.logtools.logger.LogUtil;

/**
 * Each frame is logged as class-->method-->(line). CALLER_START_INDEX is 1, so the loop skips
 * index 0, which is printMethodCallStack. A call made from onCreate therefore logs onCreate first
 * and then each of its callers outward.
 */
public class MethodStack {

    // 0表示创建Throwable的当前方法printMethodCallStack()，1表示获取到的是当前方法的调用者，2表示获取的
    // 是调用者的调用者
    private static final int CALLER_START_INDEX = 1;

    /**
     * 在被调用的时候，打印调用的方法栈
     */
    public static void printMethodCallStack() {
        // 新建一个异常
        Throwable ex = new Throwable();

        // 获取到栈中每一个循环
        StackTraceElement[] stackElements = ex.getStackTrace();

        // 判断不为空
        if (stackElements != null) {

            // 循环遍历更新
            for (int i = 0, length = stackElements.length; i < length; ++i) {

                // 如果是被暴漏的调用者
                if (i >= CALLER_START_INDEX) {

                    // 获取到当前存在的变量
                    StackTraceElement s = stackElements[i];

                    // 定义一个当前打印方法
                    String methodLog = s.getClassName() + "-->" + s.getMethodName() + "-->" + "(" + s.getLineNumber()
                            + ")";

                    // 进行打印
                    LogUtil.d(methodLog);
                }
            }
        }
    }
}
