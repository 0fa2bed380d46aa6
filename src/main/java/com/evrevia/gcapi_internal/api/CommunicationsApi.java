package com.evrevia.gcapi_internal.api;

import com.evrevia.gcapi_internal.model.AccountSummary;

import g.c.i_2;

import java.util.List;

import m.c.f_2;
import m.c.t;

public interface CommunicationsApi {

    /**
     * Matches usernames starting with the given text, so the list can hold several accounts or
     * none.
     */
    @f_2("api/accountsummary")
    i_2<List<AccountSummary>> getUserGuid(@t("usernameStartsWith") String userName);

}
