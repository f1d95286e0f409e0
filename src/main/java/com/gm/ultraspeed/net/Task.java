/*
 * Declares a one-method contract; implementers put their work in execute().
 */
package com.gm.ultraspeed.net;

/**
 * 任务接口
 */
public interface Task {
    void execute();
}
