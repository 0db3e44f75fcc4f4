/*
 * Empty base type with no members or behaviour yet.
 */
package com.jalrarex.common.base;

public class BaseService {
}
