package com.evrevia.gcapi_labs.api;

import c.k.c.h_2;

import com.evrevia.gcapi_labs.model.AdventureModel;
import com.evrevia.gcapi_labs.model.GeocacheModel;

import g.c.i_2;

import java.util.UUID;

import m.c.a_2;
import m.c.f_2;
import m.c.k_2;
import m.c.o;
import m.c.s;
import m.c.t;

/**
 * Every path here is relative, with no leading slash, so each endpoint resolves under whatever
 * base the client is built with.
 */
public interface LabsApi {
    @f_2("Api/Adventures/SearchV3")
    i_2<h_2> adventuresSearch(
            @t("skip") Integer skip,
            @t("take") Integer take,
            @t("origin.latitude") double latitude,
            @t("origin.longitude") double longitude
    );

    /**
     * Same path as the overload above. This one only adds radiusMeters, and radius is a primitive
     * double, so it always has a value.
     */
    @f_2("Api/Adventures/SearchV3")
    i_2<h_2> adventuresSearch(
            @t("skip") Integer skip,
            @t("take") Integer take,
            @t("origin.latitude") double latitude,
            @t("origin.longitude") double longitude,
            @t("radiusMeters") double radius
    );

    /**
     * Both ids are UUIDs and fill the two placeholders in the path, in the order the placeholders
     * appear.
     */
    @f_2("Api/Adventures/{adventureId}/Geocaches/{geocacheId}")
    i_2<GeocacheModel> geocachesGet(
            @s("adventureId") UUID adventureId,
            @s("geocacheId") UUID geocacheId
    );

    @f_2("Api/Adventures/{adventureId}")
    i_2<AdventureModel> geocachesGetAdventure(
            @s("adventureId") UUID adventureId
    );

    /**
     * The header declares JSON, so the string passed in is expected to already hold JSON text;
     * nothing here builds it.
     */
    @o("Api/Adventures/GetAdventureIdBySmartLink")
    @k_2("Content-Type:application/json")
    i_2<String> getBySmartLink(
        @a_2 String body
    );

    /**
     * Like getBySmartLink, the request arrives as a prebuilt string and the result comes back as a
     * plain String, not a model.
     */
    @o("Api/Adventures/EnterFindCode")
    @k_2("Content-Type:application/json")
    i_2<String> geocachesEnterFindCode(
            @a_2 String enterFindCodeRequest
    );
}
