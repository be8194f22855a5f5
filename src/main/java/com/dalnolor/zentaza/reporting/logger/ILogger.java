/*
 * One logging pass, plus the delay in milliseconds before LoggerLoopExecutor runs it again.
 */
package com.dalnolor.zentaza.reporting.logger;

public interface ILogger {
    void log();
    int getDelay();
}
