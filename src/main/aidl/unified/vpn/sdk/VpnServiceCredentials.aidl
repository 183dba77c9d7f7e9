package unified.vpn.sdk;

parcelable VpnServiceCredentials {
  VpnStartArguments startArguments;
}
