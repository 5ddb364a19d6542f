/**
 * Holds one status snapshot: a timestamp; buffer, state and tracker numbers; tallies of lost and
 * late events; two Vet sets of sync event counters (v and h); and 16 general-purpose input counts
 * and values. The constructor creates time, v and h, and every int starts at 0.
 */
class Kpxvidstatus {

  Kpxtimestamp time;

  int buffer;
  int stateid;
  int tracker;
  int tallylostvsync;
  int tallylosthsync;
  int tallylostfield;
  int tallylostdata;
  int tallylostxfer;
  int tallylostcmnd;
  int tallylostlink;
  int tallylatexfer;

  // sync event counters
  class Vet  {
    int cntsoa;
    int cnteoa;
    int cnteoc;
    int cntsoc;
    int cntsvb;
    int cntevb;
    int cntsvd;
    int cntevd;
    int lastevent;
  };

  Vet v;
  Vet h;
  int vcntevent;
  int hcntevent;

  // general purpose input counters and values
  int cntgpin[] = new int[16];
  int valgpin[] = new int[16];

  Kpxvidstatus () {

    time = new Kpxtimestamp ();

    v = new Vet ();

    h = new Vet ();

  }                             //  Kpxvidstatus.Kpxvidstatus

}
