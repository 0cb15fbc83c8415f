/*
 * Turns a raw error message into one of the Constants.ERROR codes by exact, case-sensitive match,
 * so any other text, including null, becomes UNEXPECTED.
 */
package io.solrovel.sdk.utils;

public class ParseError {

    public String parse(String errorMessage){
        String error = null;

        if(errorMessage != null){
            if (errorMessage.equals("timeout")) {
                error = Constants.ERROR.TIMEOUT;
            }else if (errorMessage.equals("not valid")){
                error = Constants.ERROR.NO_AD;
            }else{
                error = Constants.ERROR.UNEXPECTED;
            }
        }else{
            error = Constants.ERROR.UNEXPECTED;
        }
        return error;
    }

}
