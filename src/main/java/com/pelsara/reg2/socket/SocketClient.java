package com.pelsara.reg2.socket;

import com.pelsara.jyeducation8.socket.Client2;
import com.pelsara.jyeducation8.socket.ResponseEntity;

/**
 * Licence requests to the registration server, sent over Client2's encrypted connection in its
 * "cmd#field=value" form.
 */
public class SocketClient {

    /**
     * The connection the requests go through; init picks it before each use.
     */
    public static class Connector {
        /**
         * Null until init runs; sendRequest before that throws a NullPointerException.
         */
        private static Client2 client;

        public static void init() {
            client = Client2.getInstance();
        }
    }

    public static ResponseEntity sendRequest(String request) {
        return Connector.client.sendcmd2server(request);
    }

    public static ResponseEntity register(long custom, String mac, long regcode, String model) {
        // mac and model must not hold '#', which separates the fields.
        return sendRequest("cmd1register" + "#custom=" + custom + "#mac=" + mac + "#regcode=" + regcode
                + "#model=" + model);
    }

    public static ResponseEntity registerAuto(long custom, String mac, long regcode, int auto, String model) {
        // The same fields as register, with auto before model.
        return sendRequest("cmd1registerauto" + "#custom=" + custom + "#mac=" + mac + "#regcode=" + regcode
                + "#auto=" + auto + "#model=" + model);
    }
}
