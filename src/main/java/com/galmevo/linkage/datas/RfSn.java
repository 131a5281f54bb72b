/*
 * Holds one master serial and its slave serials. The copy constructor builds a new slave list, the
 * master-only and master-plus-slave constructors create a list, and the no-argument constructor
 * leaves it null. addSlave uses findRfSn to avoid adding a slave twice.
 */
package com.galmevo.linkage.datas;

import java.util.ArrayList;
import java.util.Iterator;

public class RfSn {
    // master sn
    public long master_sn;
    // slave sn list
    public ArrayList<Long> slave_sn;

    public RfSn(){}

    public RfSn(RfSn rfSn){
        master_sn = rfSn.master_sn;
        if(rfSn.slave_sn != null){
            this.slave_sn = new ArrayList<>(rfSn.slave_sn.size());
            Iterator<Long> it = rfSn.slave_sn.iterator();
            while(it.hasNext()){
                this.slave_sn.add(it.next().longValue());
            }
        }
    }

    public RfSn(long master, long slave){
        master_sn = master;
        slave_sn = new ArrayList<Long>();
        slave_sn.add(slave);
    }

    public RfSn(long master){
        master_sn = master;
        slave_sn = new ArrayList<Long>();
    }

    /**
     * Needs slave_sn to be non-null, so the object must come from a constructor that creates the
     * list; a slave already present is left out.
     */
    void addSlave(long slave){
        if(!findRfSn(master_sn, slave)){
            slave_sn.add(slave);
        }
    }

    boolean containSlaveSn(long slave){
        if(slave_sn != null){
            Iterator<Long> it = slave_sn.iterator();
            while(it.hasNext()){
                if(it.next().longValue() == slave){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when master equals master_sn and slave is in the list; with master 7 and slaves
     * [3], (7, 3) gives true and (8, 3) false.
     */
    boolean findRfSn(long master, long slave){

        if(master != master_sn){
            return false;
        }

        if(slave_sn != null){
            Iterator<Long> it = slave_sn.iterator();
            while(it.hasNext()){
                if(it.next().longValue() == slave){
                    return true;
                }
            }
        }
        return false;
    }
}
