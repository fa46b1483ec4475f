/*
 * Derives carrier codes from Android's active network and converts between numeric codes and
 * carrier or network-type enums. getCarrierCode matches the active network's extra-info string to
 * a carrier, and carrierOf turns a code back into an enum. getNetworkType delegates to
 * NetworkUtil.
 */
package com.sdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sdk.util.BaseUtil;

import java.util.ArrayList;

public class CarrierUtil extends BaseUtil {

    public CarrierUtil() {
        super();
    }

    /**
     * Returns 1, 3 or 2 for the matched carrier names and 0 when nothing matches, for example
     * "ctwap" gives 2.
     */
    public static int getCarrierCode(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo nwInfo = connectivity.getActiveNetworkInfo();
        int carrierCode = 0;

        // With no active network the code stays 0.
        if (nwInfo != null) {
            String extraInfo = nwInfo.getExtraInfo();

            // The comparisons are case-sensitive, so "CMNET" falls through to 0.
            if (("cmnet".equals(extraInfo)) || ("cmwap".equals(extraInfo))) {
                carrierCode = CarrierType.CMCC.getCode();
            } else if (("3gwap".equals(extraInfo))
                    || ("uniwap".equals(extraInfo))
                    || ("3gnet".equals(extraInfo))
                    || ("uninet".equals(extraInfo))) {
                carrierCode = CarrierType.CUCC.getCode();
            } else if (("ctnet".equals(extraInfo))
                    || ("ctwap".equals(extraInfo))) {
                carrierCode = CarrierType.CTC.getCode();
            }
        }
        return carrierCode;
    }

    /**
     * The ignoreType list is not consulted.
     */
    public static NetworkType getNetworkType(Context context, ArrayList<String> ignoreType) {
        return NetworkUtil.getNetworkType(context);
    }


    public static CarrierType carrierOf(int carrier) {
        switch (carrier) {
            case 1:
                return CarrierType.CMCC;
            case 2:
                return CarrierType.CTC;
            // Code 3 maps here, but so do 0 and any other value, so carrierOf(getCarrierCode(ctx))
            // gives CUCC when no carrier matched.
            default:
                return CarrierType.CUCC;
        }
    }


    /**
     * The codes run 1, 3, 2 in declaration order, so ordinal() and getCode() differ for CUCC and
     * CTC.
     */
    public enum CarrierType {
        CMCC() {
            @Override
            public String getName() {
                return "CMCC";
            }

            @Override
            public int getCode() {
                return 1;
            }
        },
        CUCC() {
            @Override
            public String getName() {
                return "CUCC";
            }

            @Override
            public int getCode() {
                return 3;
            }
        },
        CTC() {
            @Override
            public String getName() {
                return "CTC";
            }

            @Override
            public int getCode() {
                return 2;
            }
        };

        public abstract String getName();

        public abstract int getCode();
    }

    public enum NetworkType {
        WIFI() {
            @Override
            public int getCode() {
                return 0;
            }
        },
        NET() {
            @Override
            public int getCode() {
                return 1;
            }
        },
        UNKNOW() {
            @Override
            public int getCode() {
                return -1;
            }
        };

        public abstract int getCode();
    }
}
