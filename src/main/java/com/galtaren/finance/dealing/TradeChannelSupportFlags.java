package com.galtaren.finance.dealing;

/**
 *
 * A set of constant flags indicating whether a {@link com.galtaren.user.legalentity.Counterparty} supports
 * certain modes of operation on the {@link com.galtaren.finance.trade.Trade} request, quote and execution channel.
 *
 */
public interface TradeChannelSupportFlags {

   /** Flag set when ESP spot trading is supported. */
   public static final int ESP_SPOT = 0x01;

   /** Flag set when ESP outright trading is supported. */
   public static final int ESP_OUTRIGHT = 0x02;

   /** Flag set when ESP swap trading is supported. */
   public static final int ESP_SWAP = 0x04;

   /** Flag set when RFS spot trading is supported. */
   public static final int RFS_SPOT = 0x08;

   /** Flag set when RFS outright trading is supported. */
   public static final int RFS_OUTRIGHT = 0x10;

   /** Flag set when RFS swap trading is supported. */
   public static final int RFS_SWAP = 0x20;

   /** Flag set when NDF trading is supported. */
   public static final int NDF = 0x40;

   /** Flag set when FSR trading is supported. */
   public static final int FSR = 0x80;

   /** Flag set when SSP trading is supported. */
   public static final int SSP = 0x100;

}
