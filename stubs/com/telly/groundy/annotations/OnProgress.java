// Small working replacement of the Groundy library: marks a public callback method that is told a task's progress (under Groundy.KEY_PROGRESS),
// for the task classes listed in value().
package com.telly.groundy.annotations;

import com.telly.groundy.GroundyTask;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnProgress {
    Class<? extends GroundyTask>[] value();
}
