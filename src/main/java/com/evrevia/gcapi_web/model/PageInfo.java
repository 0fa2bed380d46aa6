package com.evrevia.gcapi_web.model;

/**
 * The "pageInfo" object beside the friends' logs; nothing reads its fields.
 */
public class PageInfo {
}
