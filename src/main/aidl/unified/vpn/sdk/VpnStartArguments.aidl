package unified.vpn.sdk; parcelable VpnStartArguments;
