package com.lanvalio.ble.track;

import com.google.common.base.MoreObjects;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.annotation.Nonnull;

/**
 * Class to wrap battery reading
 */
class TrackerBatteryStatus
{
 /* ******************************************************************************************
  * INTERFACE
  ***************************************************************************************** */
 static final int VOLTAGE_INVALID       = -1;

 static final int PERCENT_INVALID       = -1;

 static final int TEMPERATURE_INVALID   = -999;

 //Default value
 private boolean isValid        = true;

 private boolean isCharging     = false;

 private int voltage            = VOLTAGE_INVALID;

 private int percent            = PERCENT_INVALID;

 private int temperature        = TEMPERATURE_INVALID;
/*
 * BATTERY METHODS
 */

 /**
  * Constructor
  */
 TrackerBatteryStatus(final int voltage,
                      final int temperature,
                      final boolean isCharging,
                      final int percent)
 {
  this.percent = percent;
  this.voltage = voltage;
  this.temperature = temperature;
  this.isCharging = isCharging;

  // Only voltage and temperature are checked. A positive voltage with any temperature other than
  // -999 is valid, and percent is never checked.
  isValid = ((this.voltage > 0) && (this.temperature != TEMPERATURE_INVALID));
 }

 /**
  * This method allows you to check if the array of bytes you read
  * was correctly parsed.
  * @return true if read could be parsed, false otherwise
  */
 boolean isValid()
 {
  return isValid;
 }

 /**
  * Checker for charge status
  * @return true if charging, false otherwise
  */
 boolean isCharging()
 {
  return isCharging;
 }

 /**
  * Get voltage read for device
  * @return voltage in mV
  */
 int getVoltage()
 {
  return voltage;
 }

 /**
  * Method to get the temperature of the tracker
  * @return temperature read for device
  */
 int getTemperature()
 {
  return temperature;
 }

 /**
  * Get battery percentage read for device
  * @return percentage of battery level
  */
 int getPercent()
 {
  return percent;
 }


 @Override
 @Nonnull
 public String toString()
 {
  final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this)
                                                       .add("mv", voltage)
                                                       .add("temperature", temperature)
                                                       .add("percent", percent)
                                                       .add("charging", isCharging);

  return helper.toString();
 }

 /* ******************************************************************************************
  * CONSTRUCTOR
  ***************************************************************************************** */

 /**
  * Constructor
  */
 TrackerBatteryStatus(final byte[] arrayBytes)
 {
  // Layout, little-endian: 2 bytes charge bit plus voltage, 2 bytes signed temperature, 1 byte
  // percent. At least 5 bytes are needed.
  try
  {
   final ByteBuffer buffer = ByteBuffer.wrap(arrayBytes).order(ByteOrder.LITTLE_ENDIAN);

   // getChar reads unsigned, so bit 15 stays a flag and does not make the value negative.
   final int chargeAndVoltage = buffer.getChar();
   // Example: bytes 10 8E give 0x8E10. Masking 0x7FFF leaves 0x0E10 = 3600 mV, and bit 15 set
   // means charging.
   voltage = 0x7FFF & chargeAndVoltage;

   //Extract charge bit
   isCharging = ((0x8000 & chargeAndVoltage) >> 15) == 1;

   // Signed 16-bit: bytes 19 00 give 25, and bytes FF FF give -1.
   temperature = buffer.getShort();

   // The byte is signed, so raw values from 128 to 255 come out negative.
   percent = buffer.get();
  }
  catch (Throwable t)
  {
   // This covers a null array and input shorter than 5 bytes. Fields read before the failure keep
   // their parsed values, and the rest keep their invalid defaults.
   isValid = false;
  }
 }
}
