package com.dalnolor.zentaza.reporting.api.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

public class BaseResponseTest {

    private final Gson gson = new Gson();

    @Test
    public void onlyStatus200IsSuccessEvenWithAnErrorObject() {
        BaseResponse ok = gson.fromJson("{\"jsonrpc\":\"2.0\",\"status\":200,\"result\":{\"status\":\"ok\",\"added\":3}}", BaseResponse.class);
        BaseResponse okWithError = gson.fromJson("{\"status\":200,\"error\":{\"code\":5,\"message\":\"late\"}}", BaseResponse.class);
        BaseResponse refused = gson.fromJson("{\"status\":401,\"error\":{\"code\":7,\"message\":\"bad key\"}}", BaseResponse.class);
        BaseResponse noStatus = gson.fromJson("{\"result\":{\"status\":\"ok\"}}", BaseResponse.class);

        assertTrue(ok.isSuccessfull());
        assertTrue(okWithError.isSuccessfull());
        assertFalse(refused.isSuccessfull());
        assertFalse(noStatus.isSuccessfull());
        assertEquals("{code: 7, message: bad key}", refused.getError().describe());
    }
}
