package unified.vpn.sdk;

parcelable TrafficStats {
  long bytesTx;
  long bytesRx;
}
