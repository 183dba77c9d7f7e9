package unified.vpn.sdk; parcelable VpnState;
