/*
 * Service exception for quiz generation failures that reports QUIZ_GENERATION_ERROR as its service
 * error, whichever constructor created it.
 */
package com.calnorel.quiz;

import com.calnorel.exception.SbException;
import com.calnorel.exception.ServiceErrorEnum;

public class QuizGenerationException extends SbException {

    public QuizGenerationException() {
        super();
    }

    public QuizGenerationException(Throwable ex) {
        super(ex);
    }

    public QuizGenerationException(String errorMessage, Throwable ex) {
        super(errorMessage, ex);
    }

    @Override
    public ServiceErrorEnum getServiceError() {
        return ServiceErrorEnum.QUIZ_GENERATION_ERROR;
    }

}
