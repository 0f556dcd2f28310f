package norderia.dns;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.List;

import norderia.Checker;
import norderia.ProxySession;
import norderia.net.StringUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Header;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.TXTRecord;
import org.xbill.DNS.Type;

/**
 * Utility class for building and sending DNS responses.
 */
public class DnsResponses {

    private static Checker settings = null;

    private static final String[] encoded;
    private static final String[] cache;

    // Build a FORMERR response from raw query bytes
    // Input:  byte[] message - original DNS query packet
    // Logic:  Parse the header of the query and encode it as a response with rcode=1 (Format Error) and all sections empty
    // Output: byte[] - formatted DNS error response bytes, or null if the header can't be parsed
    public static byte[] formErrorResponse(byte[] message) {
        Header header;
        try {
            header = new Header(message);
        } catch (Exception e) {
            return null;
        }
        header.setFlag(Flags.QR); // mark it a response
        return encodeResponse(header, Rcode.FORMERR, null);
    }

    // Send raw response packet back to client
    // Input:  byte[] response - DNS response bytes
    // Logic:  Create DatagramPacket, addressed to the original client
    //         Send through the session's socket back to client
    // Output: void (on exception, prints error)
    public static void sendPacket(ProxySession session, byte[] response) {
        DatagramPacket packet = new DatagramPacket(response, response.length, session.client.getAddress(), session.client.getPort());
        try {
            session.socket.send(packet);
        } catch (Exception e) {
            System.out.println(decode(27498, -19064) + e.toString());
        }
    }
    
    // Encode DNS response message into raw bytes, ready to send
    // Input:  Header header - custom header to use
    //         int rcode - response code (0=NoError, 1=FormErr, 2=ServFail, 3=NXDOMAIN)
    //         Record question - question record, only used for SERVFAIL
    // Logic:  Clear all sections in the message, add question for SERVFAIL only
    // Output: byte[] - wire-format DNS response
    public static byte[] encodeResponse(Header header, int rcode, Record question) {
        Message out = new Message();
        out.setHeader(header);
        for (int sec = 0; sec < 4; sec++)
            out.removeAllRecords(sec);
        if (rcode == Rcode.SERVFAIL) {
            out.addRecord(question, Section.QUESTION); // only for SERVFAIL
        }
        header.setRcode(rcode); 
        return out.toWire();
    }

    private static void stripOptRecords(Message message) {
        for (Record record : message.getSectionArray(Section.ADDITIONAL)) {
            if (record.getType() == Type.OPT && record.toString().contains(decode(27500, -15120)))
                message.removeRecord(record, Section.ADDITIONAL);
        }
    }

    // Send DNS response message back to client.
    // Input:  ProxySession session - contains context (query, socket, etc.)
    //         Message message - DNS response to send
    // Logic: If message is null, send a FORMERR response built from the raw query (none when it holds no header).
    //        Otherwise optionally strip OPT records, set RA when RD is set and send the message.
    // Output: None (sends packet via UDP)
    public static void sendMessage(ProxySession session, Message message) {
        byte[] response;
        if (message == null)
            response = formErrorResponse(session.queryData);
        else {
            if (settings.stripOpt) {
                // strip matching OPT records when enabled
                stripOptRecords(message);
            }
            Header header = message.getHeader();
            if (header.getFlag(Flags.RD))
                header.setFlag(Flags.RA); // recursion desired, mark recursion available
            response = message.toWire();
        }
        if (response != null)
            sendPacket(session, response);
    }

    // Cap TTL of answer records to a maximum value.
    // Input:  Message message - DNS answer message
    //         int ttl - maximum TTL value (seconds)
    public static void capTtl(Message message, int ttl) {
        Record[] answers = message.getSectionArray(Section.ANSWER);
        message.removeAllRecords(Section.ANSWER);
        for (Record record : answers) {
            try {
                if (record.getTTL() > ttl)
                    record = Record.fromString(record.getName(), record.getType(), record.getDClass(), ttl, record.rdataToString(), Name.root);
                message.addRecord(record, Section.ANSWER);
            } catch (Exception e) {
                System.out.println(decode(27493, -31859) + e.toString());
                message.addRecord(record, Section.ANSWER);
            }
        }
    }

    // Build DNS response message with an A answer and a TXT answer record.
    // Input:  ProxySession session - contains the DNS query context
    //         String data - address for the A record
    //         int ttl - TTL in seconds for the A record
    // Logic: Add an A answer and a TXT answer for the question to the session's response message.
    //        Marks message as a response and authoritative, response code NOERROR.
    // Output: Message configured with the answers, or null on error
    public static Message buildTxtAnswer(ProxySession session, String data, int ttl) {
        Message message = session.response;
        try {
            Record query = message.getQuestion();
            Record answer = Record.fromString(query.getName(), Type.A, DClass.IN, ttl, data, query.getName());
            TXTRecord txtResponse = new TXTRecord(query.getName(), DClass.IN, 0, decode(27496, -9193));
            message.addRecord(answer, Section.ANSWER);
            message.addRecord(txtResponse, Section.ANSWER);
            message.getHeader().setRcode(Rcode.NOERROR);
            message.getHeader().setFlag(Flags.QR);
            message.getHeader().setFlag(Flags.AA);
            return message;
        } catch (Exception e) {
            return null;
        }
    }



    // Build a NOERROR response without any AAAA records.
    // Input:  ProxySession session - canonical session with query and response template
    //         String data - not used
    //         int ttl - time-to-live for records
    // Output: Message - response message without answers added
    public static Message buildEmptyAnswer(ProxySession session, String data, int ttl) {
        return buildAaaaAnswer(session, new String[] {}, ttl);
    }

    // Build a DNS response with one or more AAAA records.
    // Input:  ProxySession session - canonical session with query and response template
    //         String[] aaaa - list of IPv6 addresses
    //         int ttl - time-to-live for records
    // Output: Message - response message with the AAAA answer added
    public static Message buildAaaaAnswer(ProxySession session, String[] aaaa, int ttl) {
        Message message = session.response;
        try {
            Record question = message.getQuestion();

            for (String addr : aaaa) {
                Record record = Record.fromString(question.getName(), Type.AAAA, DClass.IN, ttl, addr, question.getName());
                message.addRecord(record, Section.ANSWER);
            }

            message.getHeader().setRcode(Rcode.NOERROR);
            message.getHeader().setFlag(Flags.QR);
            return message;
        } catch (Exception e) {
            System.out.println(decode(27509, 27614) + e.toString());
            return null;
        } 
    }

    // Build DNS A record response
    public static Message buildARecord(ProxySession session, String data, int ttl) {
        return buildARecords(session, new String[] {data}, ttl);
    }

    // Build DNS A record response
    public static Message buildARecords(ProxySession session, String[] addresses, int ttl) {
        Message message = session.response;
        try {

            Record question = message.getQuestion();

            for (String addr : addresses) {
                Record record = Record.fromString(question.getName(), Type.A, DClass.IN, ttl, addr, question.getName());
                message.addRecord(record, Section.ANSWER);
            }

            message.getHeader().setRcode(Rcode.NOERROR);
            message.getHeader().setFlag(Flags.QR);
            return message;
        } catch (Exception e) {
            return null;
        }
    }

    // Send an NXDOMAIN response
    public static void sendNxdomain(ProxySession session) {
        Message message = session.response;
        try {
            message.getHeader().setRcode(Rcode.NXDOMAIN);
            message.getHeader().setFlag(Flags.QR);
            sendMessage(session, message);
        } catch (Exception e) {
        }
    }

    // Check if a message has at least one record in its answer section
    public static boolean hasAnswer(Message m) {
        try {
            if (m == null) 
                return false;
            Record[] answers = m.getSectionArray(Section.ANSWER);
            if (answers == null) 
                return false;
            else
                return answers.length > 0;
        } catch (Exception e) {
            System.out.println(decode(27508, -19405) + e.toString());
            return false;
        }
    }

    public static boolean hasAnyRecords(Message m) {
        try {
            if (m == null) 
                return false;
            Record[] answers = m.getSectionArray(Section.ANSWER);
            Record[] authority = m.getSectionArray(Section.AUTHORITY);
            Record[] additional = m.getSectionArray(Section.ADDITIONAL);
            if (answers != null && answers.length > 0) 
                return true;
            if (authority != null && authority.length > 0)
                return true;
            if (additional == null) 
                return false;
            else
                return additional.length > 0;
        } catch (Exception e) {
            System.out.println(decode(27505, -9455) + e.toString());
            return false;
        }
    }

    public static List<String> getAddresses(Message message) {
        List<String> addresses = new ArrayList<String>();
        try {
            if (message == null)
                return addresses;
            Record[] answers = message.getSectionArray(Section.ANSWER);
            if (answers == null) 
                return addresses;
            if (answers.length == 0) 
                return addresses;
            for (Record record : answers) {
                if (record.getType() == Type.A)
                    addresses.add(((ARecord) record).getAddress().getHostAddress());
            }
            return addresses;
        } catch (Exception e) {
            System.out.println(decode(27495, 7313) + e.toString());
            return addresses;
        }
    }

    // Build a DNS query message for a given name
    public static Message newQuery(String url) {
        try {
            Name name = new Name(url + '.');
            Record question = Record.newRecord(name, Type.A, DClass.IN);
            return Message.newQuery(question);
        } catch (Exception e) {
            System.out.println(decode(27492, -11643) + e.toString());
            return null;
        }
    }

    // Build and send DNS A record response
    public static void sendARecord(ProxySession session, String data, int ttl) {
        Message message = buildARecord(session, data, ttl);
        if (message == null) 
            return;
        sendMessage(session, message);
    }

    // Copy the answers of another message into the session's response and send it
    public static void sendAnswers(ProxySession session, Message out) {
        Message message = session.response;
        try {
            Record[] answers = out.getSectionArray(Section.ANSWER);
            for (Record answer : answers)
                message.addRecord(answer, Section.ANSWER);
            message.getHeader().setRcode(Rcode.NOERROR);
            message.getHeader().setFlag(Flags.QR);
            sendMessage(session, message);
        } catch (Exception e) {
            System.out.println(decode(27490, 7665) + e.toString());
        }
    }

    // Send a REFUSED DNS response
    public static void sendRefused(ProxySession session) {
        Message message = session.response;
        try {
            message.getHeader().setRcode(Rcode.REFUSED);
            message.getHeader().setFlag(Flags.QR);
            sendMessage(session, message);
        } catch (Exception e) {
        }
    }

    // Check if the answer section of a DNS message contains a CNAME record
    // Inputs: Message m - DNS message to check
    // Returns: boolean - true if a CNAME record is present, false otherwise
    public static boolean hasCname(Message m) {
        try {
            if (m == null) 
                return false;
            Record[] answers = m.getSectionArray(Section.ANSWER);
            if (answers == null)
                return false;
            for (Record record : answers) {
                if (record.getType() == Type.CNAME) 
                    return true;
            }
        } catch (Exception e) {
            System.out.println(decode(27494, 16694) + e.toString());
        }
        return false;
    }

    // Extract the minimum TTL from an array of DNS records
    // Inputs: Record[] records - array of DNS records
    // Returns: int - the TTL of the first record, lowered by any smaller A or CNAME TTL that follows; 0 for no records
    public static int minTtl(Record[] records) {
        if (records == null || records.length == 0) 
            return 0;
        int ttl = (int) records[0].getTTL();
        for (int i = 1; i < records.length; i++) {
            int rType = records[i].getType();
            if (rType == Type.A) {
                int nTtl = (int) records[i].getTTL();
                if (nTtl < ttl) 
                    ttl = nTtl;
            } else if (rType == Type.CNAME) {
                int nTtl = (int) records[i].getTTL();
                if (nTtl < ttl) 
                    ttl = nTtl;
            }
        }
        return ttl;
    }

    // Check if the answer section of a message contains at least one A record
    // Receive: Message m - the message to check
    // Returns: boolean - true if at least one A record exists, false otherwise
    public static boolean hasARecord(Message m) {
        try {
            if (m == null) 
                return false;
            Record[] answers = m.getSectionArray(Section.ANSWER);
            if (answers == null)
                return false;
            for (Record record : answers) {
                if (record.getType() == Type.A) 
                    return true;
            }
        } catch (Exception e) {
            System.out.println(decode(27504, -7057) + e.toString());
        }
        return false;
    }

    public static Record recordFromJson(JSONObject object) {
        String name = "";
        Object nameValue = object.get(decode(27489, 22135));
        if (nameValue != null) {
            name = (String) nameValue;
            if (!name.endsWith("")) 
                name = name + "";
        }
        long rType = 0;
        Object typeValue = object.get(decode(27501, 32623));
        if (typeValue != null)
            rType = (Long) typeValue;
        long ttl = 0;
        Object ttlValue = object.get(decode(27502, -19109));
        if (ttlValue != null)
            ttl = (Long) ttlValue;
        String data = "";
        Object dataValue = object.get(decode(27499, -3694));
        if (dataValue != null)
            data = (String) dataValue;
        try {
            if (rType == Type.TXT) 
                return new TXTRecord(new Name(name), DClass.IN, ttl, data);
            else if (rType == Type.OPT) 
                return null;
            else
                return Record.fromString(new Name(name), (int) rType, DClass.IN, ttl, data, new Name(name));
        } catch (Exception e) {
            System.out.println(decode(27511, -1361) + e.toString());
            return null;
        }
    }

    public static Message buildFromJson(String json, ProxySession session, Message message) {
        if (message == null && session == null)
            return null;
        Message m = message != null ? message : session.response;
        try {
            JSONParser parser = new JSONParser();
            JSONObject dataobj = (JSONObject) parser.parse(json);
            Header h = m.getHeader();
            h.setFlag(Flags.QR);
            h.setRcode(StringUtils.parseIntOrZero(dataobj.get(decode(27506, 5880)).toString()));
            h.setFlag(Flags.RD);
            h.setFlag(Flags.RA);
            if (StringUtils.isEmptyText(dataobj.get(decode(27510, 5304)).toString())) 
                h.setFlag(Flags.AD);
            if (StringUtils.isEmptyText(dataobj.get(decode(27497, -31780)).toString())) 
                h.setFlag(Flags.CD);
            m.setHeader(h);

            JSONArray ansList = (JSONArray) dataobj.get(decode(27507, 8725));
            int ansIndex = 0;
            while (ansList != null && ansIndex < ansList.size()) {
                JSONObject ansobj = (JSONObject) ansList.get(ansIndex);
                Record record = recordFromJson(ansobj);
                if (record != null) 
                    m.addRecord(record, Section.ANSWER);
                ansIndex++;
            }

            JSONArray authList = (JSONArray) dataobj.get(decode(27491, -6408));
            int authIndex = 0;
            while (authList != null && authIndex < authList.size()) {
                JSONObject authobj = (JSONObject) authList.get(authIndex);
                Record record = recordFromJson(authobj);
                if (record != null)
                    m.addRecord(record, Section.AUTHORITY);
                authIndex++;
            }

            JSONArray addList = (JSONArray) dataobj.get(decode(27488, 29800));
            int addIndex = 0;
            while (addList != null && addIndex < addList.size()) {
                JSONObject addobj = (JSONObject) addList.get(addIndex);
                Record record = recordFromJson(addobj);
                if (record != null)
                    m.addRecord(record, Section.ADDITIONAL);
                addIndex++;
            }
            return m;
        } catch (Exception e) {
            System.out.println(decode(27503, -12100) + e.toString());
            return null;
        }
    }

    public static Message buildFromJsonDefault(String json, ProxySession session) {
        return buildFromJson(json, session, null);
    }

    // Unpacks the masked string table: two packed blocks of length-prefixed chunks
    static {
        String[] table = new String[24];
        int count = 0;
        String sData = "";
        int sLength = "".length();
        char chunkLength = '\u0007';
        int pos = -1;
        boolean lastBlock = false;
        while (sLength > 0) {
            pos++;
            char[] binaryData = sData.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            // each chunk is xor-masked with a repeating 7-char key
            do {
                int mask;
                switch (i % 7) {
                    case 0: 
                        mask = (int) 'x';
                        break;
                    case 1: 
                        mask = (int) '7';
                        break;
                    case 2: 
                        mask = (int) 'c';
                        break;
                    case 3: 
                        mask = (int) 'L';
                        break;
                    case 4: 
                        mask = (int) 'A';
                        break;
                    case 5: 
                        mask = (int) '/';
                        break;
                    default: 
                        mask = (int) 'g';
                }
                binaryData[i] = (char) (binaryData[i] ^ mask);
                i++;
            } while (i < binaryData.length);
            table[count++] = new String(binaryData).intern();
            pos += chunkLength;
            if (pos < sLength) {
                chunkLength = sData.charAt(pos);
                continue;
            }
            if (lastBlock)
                break;
            lastBlock = true;
            sData = "";
            sLength = "".length();
            chunkLength = '\u0006';
            pos = -1;
        }
        encoded = table;
        cache = new String[24];
        settings = Checker.getInstance();
    }

    // Lazily decodes one entry of the string table and caches it
    private static String decode(int id, int seed) {
        int i = (id ^ 0x6b62) & 0xffff;
        if (encoded[i] == null)
            return "";
        if (cache[i] == null) {
            char[] binaryData = encoded[i].toCharArray();
            int offset;
            switch (binaryData[0] & 0xFF) {
                case 0: 
                    offset = 251;
                    break;
                case 1: 
                    offset = 175;
                    break;
                case 2: 
                    offset = 216;
                    break;
                case 3: 
                    offset = 119;
                    break;
                case 4: 
                    offset = 46;
                    break;
                case 5: 
                    offset = 113;
                    break;
                case 6: 
                    offset = 224;
                    break;
                case 7: 
                    offset = 230;
                    break;
                case 8: 
                    offset = 155;
                    break;
                case 9: 
                    offset = 13;
                    break;
                case 10: 
                    offset = 70;
                    break;
                case 11: 
                    offset = 201;
                    break;
                case 12: 
                    offset = 42;
                    break;
                case 13: 
                    offset = 124;
                    break;
                case 14: 
                    offset = 193;
                    break;
                case 15: 
                    offset = 166;
                    break;
                case 16: 
                    offset = 32;
                    break;
                case 17: 
                    offset = 65;
                    break;
                case 18: 
                    offset = 161;
                    break;
                case 19: 
                    offset = 76;
                    break;
                case 20: 
                    offset = 101;
                    break;
                case 21: 
                    offset = 215;
                    break;
                case 22: 
                    offset = 205;
                    break;
                case 23: 
                    offset = 27;
                    break;
                case 24: 
                    offset = 129;
                    break;
                case 25: 
                    offset = 189;
                    break;
                case 26: 
                    offset = 10;
                    break;
                case 27: 
                    offset = 61;
                    break;
                case 28: 
                    offset = 219;
                    break;
                case 29: 
                    offset = 82;
                    break;
                case 30: 
                    offset = 9;
                    break;
                case 31: 
                    offset = 7;
                    break;
                case 32: 
                    offset = 15;
                    break;
                case 33: 
                    offset = 41;
                    break;
                case 34: 
                    offset = 229;
                    break;
                case 35: 
                    offset = 35;
                    break;
                case 36: 
                    offset = 21;
                    break;
                case 37: 
                    offset = 167;
                    break;
                case 38: 
                    offset = 237;
                    break;
                case 39: 
                    offset = 144;
                    break;
                case 40: 
                    offset = 136;
                    break;
                case 41: 
                    offset = 200;
                    break;
                case 42: 
                    offset = 184;
                    break;
                case 43: 
                    offset = 148;
                    break;
                case 44: 
                    offset = 209;
                    break;
                case 45: 
                    offset = 22;
                    break;
                case 46: 
                    offset = 38;
                    break;
                case 47: 
                    offset = 162;
                    break;
                case 48: 
                    offset = 135;
                    break;
                case 49: 
                    offset = 90;
                    break;
                case 50: 
                    offset = 123;
                    break;
                case 51: 
                    offset = 74;
                    break;
                case 52: 
                    offset = 150;
                    break;
                case 53: 
                    offset = 85;
                    break;
                case 54: 
                    offset = 147;
                    break;
                case 55: 
                    offset = 225;
                    break;
                case 56: 
                    offset = 202;
                    break;
                case 57: 
                    offset = 64;
                    break;
                case 58: 
                    offset = 51;
                    break;
                case 59: 
                    offset = 79;
                    break;
                case 60: 
                    offset = 228;
                    break;
                case 61: 
                    offset = 173;
                    break;
                case 62: 
                    offset = 186;
                    break;
                case 63: 
                    offset = 170;
                    break;
                case 64: 
                    offset = 63;
                    break;
                case 65: 
                    offset = 125;
                    break;
                case 66: 
                    offset = 33;
                    break;
                case 67: 
                    offset = 43;
                    break;
                case 68: 
                    offset = 227;
                    break;
                case 69: 
                    offset = 212;
                    break;
                case 70: 
                    offset = 37;
                    break;
                case 71: 
                    offset = 91;
                    break;
                case 72: 
                    offset = 222;
                    break;
                case 73: 
                    offset = 218;
                    break;
                case 74: 
                    offset = 203;
                    break;
                case 75: 
                    offset = 242;
                    break;
                case 76: 
                    offset = 188;
                    break;
                case 77: 
                    offset = 176;
                    break;
                case 78: 
                    offset = 253;
                    break;
                case 79: 
                    offset = 14;
                    break;
                case 80: 
                    offset = 57;
                    break;
                case 81: 
                    offset = 198;
                    break;
                case 82: 
                    offset = 25;
                    break;
                case 83: 
                    offset = 255;
                    break;
                case 84: 
                    offset = 249;
                    break;
                case 85: 
                    offset = 137;
                    break;
                case 86: 
                    offset = 19;
                    break;
                case 87: 
                    offset = 48;
                    break;
                case 88: 
                    offset = 11;
                    break;
                case 89: 
                    offset = 114;
                    break;
                case 90: 
                    offset = 194;
                    break;
                case 91: 
                    offset = 89;
                    break;
                case 92: 
                    offset = 191;
                    break;
                case 93: 
                    offset = 199;
                    break;
                case 94: 
                    offset = 169;
                    break;
                case 95: 
                    offset = 111;
                    break;
                case 96: 
                    offset = 29;
                    break;
                case 97: 
                    offset = 103;
                    break;
                case 98: 
                    offset = 106;
                    break;
                case 99: 
                    offset = 28;
                    break;
                case 100: 
                    offset = 122;
                    break;
                case 101: 
                    offset = 172;
                    break;
                case 102: 
                    offset = 247;
                    break;
                case 103: 
                    offset = 146;
                    break;
                case 104: 
                    offset = 30;
                    break;
                case 105: 
                    offset = 238;
                    break;
                case 106: 
                    offset = 130;
                    break;
                case 107: 
                    offset = 180;
                    break;
                case 108: 
                    offset = 165;
                    break;
                case 109: 
                    offset = 104;
                    break;
                case 110: 
                    offset = 0;
                    break;
                case 111: 
                    offset = 182;
                    break;
                case 112: 
                    offset = 105;
                    break;
                case 113: 
                    offset = 207;
                    break;
                case 114: 
                    offset = 178;
                    break;
                case 115: 
                    offset = 244;
                    break;
                case 116: 
                    offset = 52;
                    break;
                case 117: 
                    offset = 140;
                    break;
                case 118: 
                    offset = 62;
                    break;
                case 119: 
                    offset = 45;
                    break;
                case 120: 
                    offset = 92;
                    break;
                case 121: 
                    offset = 58;
                    break;
                case 122: 
                    offset = 44;
                    break;
                case 123: 
                    offset = 221;
                    break;
                case 124: 
                    offset = 2;
                    break;
                case 125: 
                    offset = 174;
                    break;
                case 126: 
                    offset = 60;
                    break;
                case 127: 
                    offset = 98;
                    break;
                case 128: 
                    offset = 214;
                    break;
                case 129: 
                    offset = 81;
                    break;
                case 130: 
                    offset = 53;
                    break;
                case 131: 
                    offset = 231;
                    break;
                case 132: 
                    offset = 4;
                    break;
                case 133: 
                    offset = 102;
                    break;
                case 134: 
                    offset = 168;
                    break;
                case 135: 
                    offset = 86;
                    break;
                case 136: 
                    offset = 156;
                    break;
                case 137: 
                    offset = 128;
                    break;
                case 138: 
                    offset = 210;
                    break;
                case 139: 
                    offset = 243;
                    break;
                case 140: 
                    offset = 185;
                    break;
                case 141: 
                    offset = 252;
                    break;
                case 142: 
                    offset = 195;
                    break;
                case 143: 
                    offset = 116;
                    break;
                case 144: 
                    offset = 12;
                    break;
                case 145: 
                    offset = 97;
                    break;
                case 146: 
                    offset = 110;
                    break;
                case 147: 
                    offset = 151;
                    break;
                case 148: 
                    offset = 66;
                    break;
                case 149: 
                    offset = 204;
                    break;
                case 150: 
                    offset = 100;
                    break;
                case 151: 
                    offset = 95;
                    break;
                case 152: 
                    offset = 20;
                    break;
                case 153: 
                    offset = 190;
                    break;
                case 154: 
                    offset = 31;
                    break;
                case 155: 
                    offset = 138;
                    break;
                case 156: 
                    offset = 73;
                    break;
                case 157: 
                    offset = 96;
                    break;
                case 158: 
                    offset = 18;
                    break;
                case 159: 
                    offset = 158;
                    break;
                case 160: 
                    offset = 77;
                    break;
                case 161: 
                    offset = 213;
                    break;
                case 162: 
                    offset = 78;
                    break;
                case 163: 
                    offset = 159;
                    break;
                case 164: 
                    offset = 40;
                    break;
                case 165: 
                    offset = 246;
                    break;
                case 166: 
                    offset = 67;
                    break;
                case 167: 
                    offset = 164;
                    break;
                case 168: 
                    offset = 232;
                    break;
                case 169: 
                    offset = 94;
                    break;
                case 170: 
                    offset = 235;
                    break;
                case 171: 
                    offset = 179;
                    break;
                case 172: 
                    offset = 36;
                    break;
                case 173: 
                    offset = 56;
                    break;
                case 174: 
                    offset = 163;
                    break;
                case 175: 
                    offset = 3;
                    break;
                case 176: 
                    offset = 109;
                    break;
                case 177: 
                    offset = 133;
                    break;
                case 178: 
                    offset = 197;
                    break;
                case 179: 
                    offset = 75;
                    break;
                case 180: 
                    offset = 84;
                    break;
                case 181: 
                    offset = 115;
                    break;
                case 182: 
                    offset = 226;
                    break;
                case 183: 
                    offset = 127;
                    break;
                case 184: 
                    offset = 132;
                    break;
                case 185: 
                    offset = 39;
                    break;
                case 186: 
                    offset = 99;
                    break;
                case 187: 
                    offset = 68;
                    break;
                case 188: 
                    offset = 72;
                    break;
                case 189: 
                    offset = 16;
                    break;
                case 190: 
                    offset = 8;
                    break;
                case 191: 
                    offset = 69;
                    break;
                case 192: 
                    offset = 211;
                    break;
                case 193: 
                    offset = 126;
                    break;
                case 194: 
                    offset = 152;
                    break;
                case 195: 
                    offset = 217;
                    break;
                case 196: 
                    offset = 71;
                    break;
                case 197: 
                    offset = 240;
                    break;
                case 198: 
                    offset = 223;
                    break;
                case 199: 
                    offset = 208;
                    break;
                case 200: 
                    offset = 154;
                    break;
                case 201: 
                    offset = 80;
                    break;
                case 202: 
                    offset = 157;
                    break;
                case 203: 
                    offset = 120;
                    break;
                case 204: 
                    offset = 220;
                    break;
                case 205: 
                    offset = 54;
                    break;
                case 206: 
                    offset = 93;
                    break;
                case 207: 
                    offset = 236;
                    break;
                case 208: 
                    offset = 153;
                    break;
                case 209: 
                    offset = 233;
                    break;
                case 210: 
                    offset = 206;
                    break;
                case 211: 
                    offset = 87;
                    break;
                case 212: 
                    offset = 59;
                    break;
                case 213: 
                    offset = 143;
                    break;
                case 214: 
                    offset = 26;
                    break;
                case 215: 
                    offset = 83;
                    break;
                case 216: 
                    offset = 187;
                    break;
                case 217: 
                    offset = 141;
                    break;
                case 218: 
                    offset = 24;
                    break;
                case 219: 
                    offset = 160;
                    break;
                case 220: 
                    offset = 34;
                    break;
                case 221: 
                    offset = 1;
                    break;
                case 222: 
                    offset = 134;
                    break;
                case 223: 
                    offset = 171;
                    break;
                case 224: 
                    offset = 6;
                    break;
                case 225: 
                    offset = 47;
                    break;
                case 226: 
                    offset = 131;
                    break;
                case 227: 
                    offset = 234;
                    break;
                case 228: 
                    offset = 139;
                    break;
                case 229: 
                    offset = 118;
                    break;
                case 230: 
                    offset = 245;
                    break;
                case 231: 
                    offset = 112;
                    break;
                case 232: 
                    offset = 248;
                    break;
                case 233: 
                    offset = 192;
                    break;
                case 234: 
                    offset = 181;
                    break;
                case 235: 
                    offset = 250;
                    break;
                case 236: 
                    offset = 196;
                    break;
                case 237: 
                    offset = 121;
                    break;
                case 238: 
                    offset = 254;
                    break;
                case 239: 
                    offset = 17;
                    break;
                case 240: 
                    offset = 149;
                    break;
                case 241: 
                    offset = 145;
                    break;
                case 242: 
                    offset = 239;
                    break;
                case 243: 
                    offset = 117;
                    break;
                case 244: 
                    offset = 108;
                    break;
                case 245: 
                    offset = 241;
                    break;
                case 246: 
                    offset = 50;
                    break;
                case 247: 
                    offset = 107;
                    break;
                case 248: 
                    offset = 177;
                    break;
                case 249: 
                    offset = 5;
                    break;
                case 250: 
                    offset = 183;
                    break;
                case 251: 
                    offset = 88;
                    break;
                case 252: 
                    offset = 142;
                    break;
                case 253: 
                    offset = 23;
                    break;
                case 254: 
                    offset = 55;
                    break;
                default: 
                    offset = 49;
            }
            int r = offset;
            int evenKey = (seed & 255) - r;
            if (evenKey < 0) evenKey += 256;
            int oddKey = ((((seed & 0xffff) >>> 8)) - r);
            if (oddKey < 0) oddKey += 256;
            for (int l = 0; l < binaryData.length; l++) {
                int parity = l % 2;
                if (parity == 0) {
                    binaryData[l] = (char) (binaryData[l] ^ (char) evenKey);
                    evenKey = ((evenKey) >>> 3 | (evenKey) << (8 - 3)) ^ binaryData[l];
                    evenKey &= 0xff;
                } else {
                    binaryData[l] = (char) (binaryData[l] ^ (char) oddKey);
                    oddKey = ((oddKey) >>> 3 | (oddKey) << (8 - 3)) ^ binaryData[l];
                    oddKey &= 0xff;
                }
            }
            cache[i] = new String(binaryData).intern();
        }
        return cache[i];
    }

}
