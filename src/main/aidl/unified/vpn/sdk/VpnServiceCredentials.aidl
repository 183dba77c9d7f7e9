package unified.vpn.sdk; parcelable VpnServiceCredentials;
