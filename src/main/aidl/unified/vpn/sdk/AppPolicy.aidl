package unified.vpn.sdk; parcelable AppPolicy;
