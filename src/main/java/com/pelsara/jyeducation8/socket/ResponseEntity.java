/*
 * Carries one server reply back from Client or Client2; the fields are public and start in a
 * failed state, and each client fills only the ones its command defines.
 */
package com.pelsara.jyeducation8.socket;

public class ResponseEntity {

    public boolean result = false;  //返回结果true false
    public String baseurl;
    /**
     * Stays "100" whenever the reply supplies no flag.
     */
    public String urlflag="100"; //分流返回标识
    public String message;
    public String range;
    /**
     * Only Client2 sets this, to mark a local failure rather than a server refusal.
     */
    public boolean exception = false;

    @Override
    public String toString() {
        return "ResponseEntity{" +
                "result=" + result +
                ", baseurl='" + baseurl + '\'' +
                ", urlflag='" + urlflag + '\'' +
                ", message='" + message + '\'' +
                ", range='" + range + '\'' +
                ", exception='" + exception + '\'' +
                '}';
    }
}
