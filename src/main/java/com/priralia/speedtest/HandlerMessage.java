/*
 * Payload placed in Message.obj for the main handler: a type code and text, plus an int or a
 * double depending on the constructor; the unset value stays 0.
 */
package com.priralia.speedtest;

public class HandlerMessage
{
  public int type;
  public String message;
  public int intVal;
  public double doubVal;

  
  public HandlerMessage(int type, String message)
  {
    this.type = type;
    this.message = message;
  }

  public HandlerMessage(int type, String message, int intVal)
  {
    this.type = type;
    this.message = message;
    this.intVal = intVal;
  }

  public HandlerMessage(int type, String message, double doubVal)
  {
    this.type = type;
    this.message = message;
    this.doubVal = doubVal;
  }

}
