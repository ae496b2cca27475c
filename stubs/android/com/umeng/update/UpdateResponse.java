/*
 * Stand-in for the Umeng update SDK's update description (com.umeng.update.UpdateResponse); the
 * stand-in agent never finds an update, so none is ever made.
 */
package com.umeng.update;

public class UpdateResponse {
}
