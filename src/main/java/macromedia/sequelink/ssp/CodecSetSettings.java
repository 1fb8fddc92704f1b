package macromedia.sequelink.ssp;

import java.io.IOException;

import macromedia.slutil.UtilException;

/**
 * Gives the server several settings at once; the counterpart of CodecGetSettings. Its call
 * number, 20, is this client's choice.
 */
class CodecSetSettings extends CodecChainedPacket {

    SetSetting[] settings;

    CodecSetSettings(SetSetting[] settings, SspContext context) {
        super(20, context);
        this.settings = settings;
    }

    void encodeBody() throws IOException, UtilException {
        sos.writeSSPRefNum(context.reference);
        sos.writeSSPEnum(context.type);
        int nrSets = settings.length;
        sos.writeSSPInt32(nrSets);
        for (int i=0; i<nrSets; i++) {
            settings[i].writeObjectOn(sos);
        }
    }
}
