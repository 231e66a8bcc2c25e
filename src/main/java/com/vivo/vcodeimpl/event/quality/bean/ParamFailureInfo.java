/*
 * Keeps two parameter-failure counters under short JSON keys, raised through onIncrease by step
 * code.
 */
package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

import com.vivo.vcode.fastjson.annotation.JSONField;
import com.vivo.vcodeimpl.event.quality.IIncrementation;

@Keep
public class ParamFailureInfo implements IIncrementation {

    @JSONField(name = "ex")
    public long mExtra;

    @JSONField(name = "tee")
    public long mTypeErrorExtra;

    public long getExtra() {
        return mExtra;
    }

    public long getTypeErrorExtra() {
        return mTypeErrorExtra;
    }

    /**
     * Step 0 adds to mExtra and step 1 adds to mTypeErrorExtra. Any other step changes nothing and
     * returns false. Example: onIncrease(1, 2) raises mTypeErrorExtra by 2 and returns true.
     */
    @Override
    @JSONField(serialize = false,deserialize = false)
    public boolean onIncrease(int step, long value) {
        switch (step) {
            case 0:
                mExtra += value;
                break;
            case 1:
                mTypeErrorExtra += value;
                break;
            default:
                return false;
        }
        return true;
    }

    public void setExtra(long extra) {
        mExtra = extra;
    }

    public void setTypeErrorExtra(long typeErrorExtra) {
        mTypeErrorExtra = typeErrorExtra;
    }

}
