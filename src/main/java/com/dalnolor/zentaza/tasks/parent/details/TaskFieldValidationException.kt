/*
 * Carries the failed task field inside an IllegalArgumentException.
 */
package com.dalnolor.zentaza.tasks.parent.details

class TaskFieldValidationException(val taskField: TaskValidationError) : IllegalArgumentException()
