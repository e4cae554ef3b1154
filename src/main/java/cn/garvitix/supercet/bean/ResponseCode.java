package cn.garvitix.supercet.bean;

/**
 * The code of a server reply (Result.code). SUCCESS 200; APPLICATIONERROR 500, a passing
 * server fault the client retries; VALIDATA 401, the session sig is no longer valid, so the
 * client logs in again and repeats the request.
 */
public enum ResponseCode {

    SUCCESS(200), APPLICATIONERROR(500), VALIDATA(401);

    private Integer code;

    private ResponseCode(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }

    /**
     * Returns null when no constant has this code.
     */
    public static ResponseCode getResponseCode(Integer code) {
        for (ResponseCode rc : values()) {
            if (rc.code.equals(code)) {
                return rc;
            }
        }
        return null;
    }
}
