package com.mibelor.lysdk.client.task;

import com.mibelor.lysdk.client.Response;

public class DialogResp extends Response{
    /**
     * Field initializers run after super(response), so this reads data as the Response constructor
     * left it.
     */
    private int dialogWhich = data.getInt("dialogWhich");

    protected DialogResp(Response response) {
        super(response);
    }

    public int which() {
        return dialogWhich;
    }
}
