/*
 * Holds IPv4 CIDR ranges in a binary search tree to tell whether an address lies in any of them.
 * Each subnet string becomes a node with inclusive numeric bounds; create drops ranges nested in
 * an adjacent one, orders the rest with repeated adjacent swaps, then picks medians recursively so
 * the tree stays balanced. contains walks down by comparing the address with each node's bounds.
 * compare throws for nested ranges or a shared endpoint, and such exceptions are logged in create.
 */
package com.beldezo.antivirus;

import java.util.ArrayList;
import java.util.List;

public class SubnetIpTrie {

    public static class IpAddress{
        String text;//ipV4 in text
        long value;
        public IpAddress(String ip){
            value = 0;
            text = ip;
            String[] bytes = ip.split("\\.");
            long b1 = Long.parseLong(bytes[0]);
            long b2 = Long.parseLong(bytes[1]);
            long b3 = Long.parseLong(bytes[2]);
            long b4 = Long.parseLong(bytes[3]);
            value += b1 << 24;
            value += b2 << 16;
            value += b3 << 8;
            value += b4;
        }
    }//end of class IpAddress

    public static class SubNetTrie{

        SubNet root;

        /**
         * A null or empty list leaves root as it was. The median of the sorted list becomes root,
         * and the halves on each side are built under it; five subnets give root index 2 and
         * two-element halves.
         */
        public void create(List<String> subnetList)
        {
            int i;
            if(subnetList==null || subnetList.size()==0) return;
            List<SubNet> subList = new ArrayList<>(subnetList.size());
            for (i = 0;  i < subnetList.size(); i++)
            {
                String str = subnetList.get(i);
                SubNet subNet = new SubNet(str);
                subList.add(subNet);
            }
            try {
                unitedSort(subList);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
            int idxMed = subList.size()/2;
            root = subList.get(idxMed);
            try {
                subTrie(subList.subList(0,idxMed),root);
                subTrie(subList.subList(idxMed+1,subList.size()),root);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }

        /**
         * Bounds are inclusive, so an address equal to a node's minIp or maxIp counts as
         * contained; an empty tree returns false.
         */
        public boolean contains(String ipStr){
            SubNet curr = root;
            IpAddress address = new IpAddress(ipStr);
            while(curr!=null){
                if(address.value>curr.maxIp){
                    curr = curr.right;
                }
                else if(address.value<curr.minIp){
                    curr = curr.left;
                }
                else return true;
            }
            return false;
        }

        protected void unitedSort(List<SubNet> lst) throws Exception {

            boolean unitedFound = true;
            int lstSize = lst.size()-1;
            while (unitedFound){
                unitedFound = false;
                for(int i =0; i<lstSize; i++){
                    SubNet first = lst.get(i);
                    SubNet second = lst.get(i+1);
                    if(first.maxIp<=second.maxIp && first.minIp>=second.minIp){
                        lst.remove(i);
                        unitedFound = true;
                        lstSize--;
                        continue;
                    }
                    if(first.maxIp>=second.maxIp && first.minIp<=second.minIp){
                        lst.remove(i+1);
                        unitedFound = true;
                        lstSize--;
                        continue;
                    }
                    if(first.compare(second) == 1) {
                        SubNet tmp = lst.remove(i);
                        lst.add(i + 1, tmp);
                        unitedFound = true;
                    }
                }
            }

        }

        /**
         * Even sizes take the lower middle (size 4 gives index 1, size 3 gives 1). Because the
         * list is sorted, nodes from a lower half land on the parent's left and those from an
         * upper half on its right.
         */
        protected void subTrie(List<SubNet> lst, SubNet parent) throws Exception {
            if(lst.size()==0) return;
            int idxMed;
            if(lst.size()%2==1){
                idxMed = (lst.size()-1)/2;
            }
            else{
                idxMed = lst.size()/2 - 1;
            }
            SubNet currNode = lst.get(idxMed);
            if(currNode.compare(parent)==-1) {
                parent.left =currNode;
            }
            else if(currNode.compare(parent)==1){
                parent.right = currNode;
            }
            else{
                throw new Exception("subTrie error nodes are equal");
            }
            subTrie(lst.subList(0,idxMed), currNode);
            if(idxMed+1<lst.size()) {
                subTrie(lst.subList(idxMed + 1, lst.size()), currNode);
            }
        }
    }//end of class SubNetTrie

    public static class SubNet
    {
        /**
         * Inclusive bounds of the range, held as unsigned 32-bit values in a long; left and right
         * are child links set while the tree is built.
         */
        public long minIp = 0;
        public long maxIp = 0;
        public SubNet left = null;
        public SubNet right = null;
        public String text;

        public SubNet(String ipStr){
            text = ipStr.trim();
            String[] addAndSubnetParts = text.split("/");
            String[] address = addAndSubnetParts[0].split("\\.");
            long a1 = Long.parseLong(address[0]);
            long a2 = Long.parseLong(address[1]);
            long a3 = Long.parseLong(address[2]);
            long a4 = Long.parseLong(address[3]);
            int subVal = Integer.parseInt(addAndSubnetParts[1]);
            minIp += a1 << 24;
            minIp += a2 << 16;
            minIp += a3 << 8;
            minIp += a4;
            maxIp = minIp;
            maxIp |= 0xFFFFFFFFl>>subVal;
            int mod = 32 - subVal;
            minIp = minIp >> mod;
            minIp = minIp << mod;
        }//end of SubNet constructor

        /**
         * Returns -1 when this range lies wholly below the other and 1 when wholly above; nesting
         * or a shared minimum or maximum throws, with both texts in the message.
         */
        public int compare(SubNet cmpNode) throws Exception
        {
            if((maxIp<=cmpNode.maxIp && minIp>=cmpNode.minIp) ||
                    (cmpNode.maxIp<=maxIp && cmpNode.minIp>=minIp) ||
                    maxIp == cmpNode.maxIp || minIp == cmpNode.minIp)
            {//перекрывающиеся сети
                throw new Exception("Compare exception between " + this.toString() + " and " + cmpNode.toString());
            } else { //не перекрывающиеся сети
                if (maxIp < cmpNode.minIp) return -1;//меньше

                if (minIp > cmpNode.maxIp) return 1;
                return 0;//равно (не может быть)
            }
        }//end of binary tree knots compare

        @Override
        public String toString(){
            return text;
        }
    }//end of class SubNet
}
