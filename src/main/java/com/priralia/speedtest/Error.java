/*
 * Plain record of one error entry: a type code, a timestamp and a description.
 */
package com.priralia.speedtest;

public class Error
{
  
  int type;
  long timestamp;
  String description;
  
  public Error(int type, long timestamp, String description)
  {
    this.type = type;
    this.timestamp = timestamp;
    this.description = description;
  }

}
