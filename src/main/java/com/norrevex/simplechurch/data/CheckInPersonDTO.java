package com.norrevex.simplechurch.data;

import java.util.ArrayList;
import java.util.List;

/**
 * This class describes the data we produce or consume when handling people who are not yet
 * checked in on the check-in phone.
 */
public class CheckInPersonDTO {
    /**
     * Defaults stay when Gson finds a key missing, but an explicit JSON null still overwrites
     * them.
     */
    public long uid = 0;
    public String fname = "";
    public String lname = "";
    public String preferredName = "";
    public boolean hasPicture = false;
    public String note = "";
    public List<MemberGroup> groups = new ArrayList<>();
}
