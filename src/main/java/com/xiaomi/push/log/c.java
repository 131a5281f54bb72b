/*
 * Holds the parameters given to the constructor and runs in two steps. b first creates a .logcache
 * directory under h.b_3's external files directory. If that succeeded, it has an `a` instance, set
 * up with b_3, produce a File from h.b_3, the two dates and that directory, and stores it in field
 * a. c then reads that field, so it depends on b having run.
 */
package com.xiaomi.push.log;

import java.io.File;
import java.util.Date;

class c extends b.b_2
{
    final int b_3;
    final Date c_2;
    final Date d;
    final String e;
    final String f;
    final boolean g;
    final b h;
    File a;

    c(b manager, int sizeLimit, Date startTime, Date endTime, String tag, String description, boolean force)
    {
        manager.super();
        this.h = manager;
        this.b_3 = sizeLimit;
        this.c_2 = startTime;
        this.d = endTime;
        this.e = tag;
        this.f = description;
        this.g = force;
    }

    @Override
    public void b()
    {
        if (com.xiaomi.channel.commonutils.file.c.d())
        {
            try
            {
                File cacheDir = new File(h.b_3.getExternalFilesDir(null) + "/.logcache");
                cacheDir.mkdirs();
                if (cacheDir.isDirectory())
                {
                    a zipper = new a();
                    zipper.a(this.b_3);
                    a = zipper.a(h.b_3, this.c_2, this.d, cacheDir);
                }
            } catch (NullPointerException npe)
            {
            }
        }
    }

    @Override
    public void c()
    {
        // Only an existing file is added, as a new h.c built from e, f, the file and g. Either
        // way, h.a(0L) is then called.
        if (a != null && a.exists())
        {
            h.a.add(h.new c(e, f, a, g));
        }

        h.a(0L);
    }
}
