package com.gm.ultraspeed.entity;

/**
 * Common base of the pay-channel order entities, so the pay helpers take any of them.
 */
public class BasePayOrderEntity {
}
