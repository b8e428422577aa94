/* Stand-in for the host platform: what an upgrade step reports. */
package kd.bos.service.upgrade;

public class UpgradeResult {
    private String el;
    private String log;
    private boolean success;
    private String errorInfo;

    public void setEl(String el) {
        this.el = el;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    @Override
    public String toString() {
        return "el=" + el + ", log=" + log + ", success=" + success + ", errorInfo=" + errorInfo;
    }
}
