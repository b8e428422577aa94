/*
 * Holds an extension point's verdict. A fresh result is valid and lets the standard checks run, so
 * an extension sets only what it changes. The test extension sets valid to false for refuse and
 * continueStandardCheck to false for skip.
 */
package kd.sdk.tmc.tm.businessbill.extpoint.bean;

/**
 * 扩展点校验结果：校验不通过时抛出errorMsg，continueStandardCheck为false时跳过标品校验
 */
public class ValidateResult {

    private boolean valid = true;

    /**
     * Stays null until set; the test extension sets it even on a passing result.
     */
    private String errorMsg;

    private boolean continueStandardCheck = true;

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public boolean isContinueStandardCheck() {
        return continueStandardCheck;
    }

    public void setContinueStandardCheck(boolean continueStandardCheck) {
        this.continueStandardCheck = continueStandardCheck;
    }
}
