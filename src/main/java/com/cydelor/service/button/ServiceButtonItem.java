/*
 * Plain data holder that Gson fills from the buttons list of the service config answer.
 */
package com.cydelor.service.button;

/** A button the service config turns on or off: its id, its state ("1" is on) and what it carries. */
public class ServiceButtonItem {
    public String id;
    public String state;
    public String content;
}
